/*
 * Runnable posted by PortfolioPickerDialog.onRecordSaved when the current index is already
 * selected; it shows limitError as a long toast on the streamer tab context, which is read only
 * when it runs.
 */
package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowLimitErrorToast implements Runnable {
	final PortfolioPickerDialog dialog;

	ShowLimitErrorToast(PortfolioPickerDialog portfolioPickerDialog) {
		this.dialog = portfolioPickerDialog;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				dialog.getContext().getText(R.string.limitError) + "",
				Toast.LENGTH_LONG).show();
	}
}
