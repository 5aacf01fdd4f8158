package com.evvevik.gui.streamer.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.ServiceRegistry;

/**
 * Shows page_already_in_portfolio as a long toast. It is posted when the saved record already
 * holds the current page.
 */
final class ShowDuplicateToast implements Runnable {
	final DefaultPortfolioDialog addPortfolioDialog;

	ShowDuplicateToast(DefaultPortfolioDialog addPortfolioDialog) {
		this.addPortfolioDialog = addPortfolioDialog;
	}

	@Override
	public final void run() {
		Toast.makeText(
				(Context) ServiceRegistry.SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.addPortfolioDialog.getContext().getText(StreamerStrings.page_already_in_portfolio),
				Toast.LENGTH_LONG).show();
	}
}
