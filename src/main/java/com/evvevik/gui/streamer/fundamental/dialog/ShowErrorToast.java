package com.evvevik.gui.streamer.fundamental.dialog;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.res.StreamerStrings;
import com.evvevik.util.ServiceRegistry;

/**
 * Shows the portfolio_updated text as a long toast. The context comes from the session store under
 * STREAMER_TAB_ACTIVITY_CONTEXT.
 */
final class ShowErrorToast implements Runnable {
	final AddPortfolioDialog addPortfolioDialog;

	ShowErrorToast(AddPortfolioDialog addPortfolioDialog) {
		this.addPortfolioDialog = addPortfolioDialog;
	}

	@Override
	public final void run() {
		Toast.makeText(
				(Context) ServiceRegistry.SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.addPortfolioDialog.getContext().getText(StreamerStrings.portfolio_updated),
				Toast.LENGTH_LONG).show();
	}
}
