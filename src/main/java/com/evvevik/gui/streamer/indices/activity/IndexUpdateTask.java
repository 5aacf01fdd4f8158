/*
 * Runnable that applies one QuoteResponse to the activity's group adapter: it dismisses the
 * progress dialog if it is showing, then, when the activity recognises the response's stock code,
 * calls setGroupData with the adapter code at that stock's position.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.market.response.QuoteResponse;

/**
 * A task to update a table row.
 */
final class IndexUpdateTask implements Runnable {
	
	final StreamingIndicesPageActivity activity;

	private final QuoteResponse index;
	
	IndexUpdateTask(final StreamingIndicesPageActivity activity, final QuoteResponse index) {
		this.activity = activity;
		this.index = index;
	}
	
	public final void run() {
		if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.dismiss();
		}
		
		if (this.index != null) {
			if (this.activity.containsIndexCode(this.index.getStockCode())) {
				// Relies on codeToPosition having an entry for every code containsIndexCode
				// accepts, because the looked-up value is unboxed with intValue.
				this.activity.groupAdapter.setGroupData(index, this.activity.groupAdapter.getCode(this.activity.codeToPosition.get(index.getStockCode()).intValue()));
			}
		}
	}
}
