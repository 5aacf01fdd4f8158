/*
 * Runnable posted by DefaultPortfolioDialog when the current page is already in the chosen
 * watchlist. It shows page_already_in_portfolio as a long toast.
 */
package com.evvevik.gui.streamer.fundamental.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowDuplicateToast implements Runnable {
	final DefaultPortfolioDialog addPortfolioDialog;

	ShowDuplicateToast(DefaultPortfolioDialog addPortfolioDialog) {
		this.addPortfolioDialog = addPortfolioDialog;
	}

	@Override
	public final void run() {
		// The toast context comes from SessionStore. The dialog only resolves the string.
		Toast.makeText(
				(Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.addPortfolioDialog.getContext().getText(R.string.page_already_in_portfolio),
				Toast.LENGTH_LONG).show();
	}
}
