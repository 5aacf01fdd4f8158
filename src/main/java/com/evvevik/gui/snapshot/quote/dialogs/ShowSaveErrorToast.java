package com.evvevik.gui.snapshot.quote.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.snapshot.quote.activity.QuoteResources.StringIds;
import com.evvevik.util.store.SessionStore;

/**
 * Posted from PortfolioPickerDialog.onRecordUpdated. It shows requestError as a long toast,
 * reading the streamer tab context only when it runs.
 */
final class ShowSaveErrorToast implements Runnable {
	final PortfolioPickerDialog dialog;

	ShowSaveErrorToast(PortfolioPickerDialog portfolioPickerDialog) {
		this.dialog = portfolioPickerDialog;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				dialog.getContext().getText(StringIds.requestError) + "",
				Toast.LENGTH_LONG).show();
	}
}
