/*
 * Returns the quote page to its empty state by hiding the panel, resetting the title if present
 * and clearing the fields, then reports the request finished.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.View;


final class ClearLoadingState implements Runnable {
	final BMPQuotePageActivity activity;
	
	ClearLoadingState(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		activity.quotePanel.setVisibility(View.GONE);
		if (activity.titleText != null) {
			activity.titleText.setText(R.string.emptyTitle);
		}
		activity.clearQuoteFields();
		BMPQuotePageActivity.onQuoteRequestFinished();
	}
}
