/*
 * Runnable posted by AddPortfolioDialog.notifyChanged. It shows the portfolio_updated message as a
 * long toast.
 */
package com.evvevik.gui.streamer.fundamental.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowErrorToast implements Runnable {
	final AddPortfolioDialog addPortfolioDialog;

	ShowErrorToast(AddPortfolioDialog addPortfolioDialog) {
		this.addPortfolioDialog = addPortfolioDialog;
	}

	@Override
	public final void run() {
		// The toast context comes from SessionStore. The dialog only resolves the string.
		Toast.makeText(
				(Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				"" + this.addPortfolioDialog.getContext().getText(R.string.portfolio_updated),
				Toast.LENGTH_LONG).show();
	}
}
