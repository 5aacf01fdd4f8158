/*
 * Hands a chart image received through onStockLoaded to the local list adapter, then invalidates
 * the list so it redraws with the chart.
 */
package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.d.model.ImageEntry;

final class QuoteUpdater implements Runnable
{
	final SnapshotIndicesPageActivity activity;
	private final ImageEntry quote;
	
	QuoteUpdater(SnapshotIndicesPageActivity activity, ImageEntry quote)
	{
		this.activity = activity;
		this.quote = quote;
	}
	
	public final void run()
	{
		activity.localAdapter.setChart(quote);
		activity.localList.invalidate();
	}
}
