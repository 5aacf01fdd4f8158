/*
 * Blanks the eight stock text cells (name, nominal, change, bid, separator, ask, volume, turnover)
 * in the rows of the activity's stockTable, reading the table fresh each time it runs as a
 * Runnable.
 */
package com.evvevik.gui.streamer.watchlist.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.widget.TableRow;
import android.widget.TextView;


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
		
		// The loop stops one short of the child count, so the last child of stockTable is never
		// cleared; with 5 children, rows 0 to 3 are blanked and row 4 keeps its text.
		for (int i = 0; i < activity.stockTable.getChildCount() - 1; i++) {
			final TableRow row = (TableRow)activity.stockTable.getChildAt(i);

			((TextView)row.findViewById(R.id.stock_name)).setText("");
			((TextView)row.findViewById(R.id.nominal)).setText("");
			((TextView)row.findViewById(R.id.change)).setText("");
			((TextView)row.findViewById(R.id.bid)).setText("");
			((TextView)row.findViewById(R.id.bid_ask_separator)).setText("");
			((TextView)row.findViewById(R.id.ask)).setText("");
			((TextView)row.findViewById(R.id.volume)).setText("");
			((TextView)row.findViewById(R.id.turnover)).setText("");
			
		}
		
	}
}
