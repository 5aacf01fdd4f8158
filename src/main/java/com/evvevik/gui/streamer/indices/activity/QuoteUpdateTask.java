/*
 * Runnable that applies one PreviousClose to the activity's group adapter: it dismisses the
 * progress dialog if it is showing, then, when the activity recognises the stock code, calls
 * setReferencePrice with the previous close and the adapter code at that stock's position.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.market.response.PreviousClose;

/**
 * A task to update a table row.
 */
final class QuoteUpdateTask implements Runnable {
	
	final StreamingIndicesPageActivity activity;

	private final PreviousClose quote;
	
	QuoteUpdateTask(final StreamingIndicesPageActivity activity, final PreviousClose quote) {
		this.activity = activity;
		this.quote = quote;
	}
	
	public final void run() {
		if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.dismiss();
		}
		
		if (this.quote != null) {
			if (this.activity.containsIndexCode(this.quote.getStockCode())) {
				// Relies on codeToPosition having an entry for every code containsIndexCode
				// accepts, because the looked-up value is unboxed with intValue.
				this.activity.groupAdapter.setReferencePrice(quote.getPreviousClose(), this.activity.groupAdapter.getCode(this.activity.codeToPosition.get(quote.getStockCode()).intValue()));
			}
		}
	}
}
