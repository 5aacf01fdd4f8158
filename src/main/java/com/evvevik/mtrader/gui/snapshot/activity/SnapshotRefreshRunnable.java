/*
 * Wraps a StockList so that, when run, it is handed to the snapshot activity's
 * refreshSnapshotViews on whichever thread runs this runnable.
 */
package com.evvevik.mtrader.gui.snapshot.activity;

import com.evvevik.d.model.StockList;

final class SnapshotRefreshRunnable implements Runnable {
	
	final SnapshotTabActivity activity;

	private final StockList request;

	SnapshotRefreshRunnable(final SnapshotTabActivity activity, final StockList request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public final void run() {
		activity.refreshSnapshotViews(request);
	}
}
