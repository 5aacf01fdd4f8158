/*
 * Applies a streamed quote list to the local index list on the handler. Only rows whose name is a
 * code registered in indexPositions are applied; the footer and the dialog are then updated.
 */
package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;

import java.util.Iterator;

final class IndexRowsUpdater implements Runnable
{
	final SnapshotIndicesPageActivity activity;
	private final StockList update;
	
	IndexRowsUpdater(SnapshotIndicesPageActivity activity, StockList update)
	{
		this.activity = activity;
		this.update = update;
	}
	
	public final void run()
	{
		boolean updateRows = false;
		
		Iterator<StockRow> updateIter = update.getItems().iterator();
		while (updateIter.hasNext()){
			StockRow row = updateIter.next();
			// Example: in an update with rows A and B where loadLocalIndices registered only A,
			// one quote is set and the footer still changes.
			boolean isLocal = activity.indexPositions.containsKey(row.getName());
			if (isLocal){
				activity.localAdapter.setQuote(row, row.getName());
				updateRows = true;
			}
		}
		
		if (updateRows){
			String time = update.getTitle();
			if (time != null){
				activity.localAdapter.setFooterText(activity.getText(R.string.lastUpdate) + time);
			}
		}
		
		if (activity.progressDialog != null && activity.progressDialog.isShowing()){
			activity.progressDialog.dismiss();
		}
	}
}
