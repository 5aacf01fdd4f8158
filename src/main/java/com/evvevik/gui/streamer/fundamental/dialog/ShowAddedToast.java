package com.evvevik.gui.streamer.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.ServiceRegistry;

/**
 * Shows portfolio_updated as a long toast through the streamer tab context held in the session
 * store.
 */
final class ShowAddedToast implements Runnable {
	final DefaultPortfolioDialog portfolioDialog;

	ShowAddedToast(DefaultPortfolioDialog portfolioDialog) {
		this.portfolioDialog = portfolioDialog;
	}

	@Override
	public final void run() {
		Toast.makeText(
				(Context) ServiceRegistry.SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.portfolioDialog.getContext().getText(StreamerStrings.portfolio_updated),
				Toast.LENGTH_LONG).show();
	}
}
