/*
 * Runnable posted by DefaultPortfolioDialog when FundamentalPageCache cannot load the watchlist's
 * pages. It shows portfolio_load_failed as a long toast.
 */
package com.evvevik.gui.streamer.fundamental.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowFailedToast implements Runnable {
	final DefaultPortfolioDialog addPortfolioDialog;

	ShowFailedToast(DefaultPortfolioDialog addPortfolioDialog) {
		this.addPortfolioDialog = addPortfolioDialog;
	}

	@Override
	public final void run() {
		// The toast context comes from SessionStore. The dialog only resolves the string.
		Toast.makeText(
				(Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.addPortfolioDialog.getContext().getText(R.string.portfolio_load_failed),
				Toast.LENGTH_LONG).show();
	}
}
