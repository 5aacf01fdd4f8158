package com.evvevik.gui.streamer.watchlist.activity;

import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.gui.resources.watchlist.ViewIds;

/**
 * The Class ClearRowsTask.
 */
final class ClearRowsTask implements Runnable {
	
	/** The activity. */
	final StreamingWatchlistPageActivity activity;
	
	/**
	 * Instantiates a new clear rows task.
	 * 
	 * @param activity the activity
	 */
	ClearRowsTask(final StreamingWatchlistPageActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		
		// Stops one short of the child count, so the table's last child is never cleared.
		for (int i = 0; i < activity.stockTable.getChildCount() - 1; i++) {
			final TableRow row = (TableRow)activity.stockTable.getChildAt(i);

			((TextView)row.findViewById(ViewIds.stock_name)).setText("");
			((TextView)row.findViewById(ViewIds.nominal)).setText("");
			((TextView)row.findViewById(ViewIds.change)).setText("");
			((TextView)row.findViewById(ViewIds.bid)).setText("");
			((TextView)row.findViewById(ViewIds.bid_ask_separator)).setText("");
			((TextView)row.findViewById(ViewIds.ask)).setText("");
			((TextView)row.findViewById(ViewIds.volume)).setText("");
			((TextView)row.findViewById(ViewIds.turnover)).setText("");
			
		}
		
	}
}
