package com.evvevik.gui.streamer.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.ServiceRegistry;

/**
 * Shows portfolio_load_failed as a long toast. It is posted when loadPages returns false for the
 * saved record.
 */
final class ShowFailedToast implements Runnable {
	final DefaultPortfolioDialog addPortfolioDialog;

	ShowFailedToast(DefaultPortfolioDialog addPortfolioDialog) {
		this.addPortfolioDialog = addPortfolioDialog;
	}

	@Override
	public final void run() {
		Toast.makeText(
				(Context) ServiceRegistry.SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.addPortfolioDialog.getContext().getText(StreamerStrings.portfolio_load_failed),
				Toast.LENGTH_LONG).show();
	}
}
