/*
 * Runnable posted by PortfolioPickerDialog.onRecordSaved when applySelections returns false; it
 * shows selectError as a long toast on the streamer tab context, which is read only when it runs.
 */
package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowSelectErrorToast implements Runnable {
	final PortfolioPickerDialog dialog;

	ShowSelectErrorToast(PortfolioPickerDialog portfolioPickerDialog) {
		this.dialog = portfolioPickerDialog;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				dialog.getContext().getText(R.string.selectError) + "",
				Toast.LENGTH_LONG).show();
	}
}
