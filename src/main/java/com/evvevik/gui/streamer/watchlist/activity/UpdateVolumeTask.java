/*
 * Writes one order-queue update into either the bid or the ask cell of a watchlist row, choosing
 * the cell by the quote's buy side. It then shows the slash separator only when both cells hold
 * text. As in the quote row update, a changed cell combined with isDelayed flashes the row
 * background, and any exception is printed and dropped.
 */
package com.evvevik.gui.streamer.watchlist.activity;

import com.evvevik.util.common.PriceFormatter;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evvevik.gui.background.DrawableCache;
import com.evvevik.market.response.OrderQueueResponse;

/**
 * The Class UpdateVolumeTask.
 */
final class UpdateVolumeTask implements Runnable {
	
	/** The row index. */
	private final int rowIndex;
	
	/** The quote. */
	private final OrderQueueResponse quote;
	
	/** The activity for background. */
	private final Activity activityForBackground;
	
	/** The activity. */
	final StreamingWatchlistPageActivity activity;
	
	/**
	 * Instantiates a new update volume task.
	 * 
	 * @param activity the activity
	 * @param rowIndex the row index
	 * @param quote the quote
	 * @param activityForBackground the activity for background
	 */
	UpdateVolumeTask(final StreamingWatchlistPageActivity activity, final int rowIndex, final OrderQueueResponse quote, final Activity activityForBackground) {
		this.activity = activity;
		this.rowIndex = rowIndex;
		this.quote = quote;
		this.activityForBackground = activityForBackground;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			// getChildAt returns null for an index past the end; the resulting exception is caught
			// below, so no cell changes.
			final View row = activity.stockTable.getChildAt(rowIndex);
			
			final TextView bidVolumeTextView = (TextView) row.findViewById(R.id.bid);
			final TextView askVolumeTextView = (TextView) row.findViewById(R.id.ask);
			
			boolean willChangeColor = false;
			
			// The best price is formatted once and goes into whichever side the quote belongs to,
			// while the other side keeps its previous text.
			String volumeValue = PriceFormatter.getInstance().format(7, quote.getBestPrice());
			
			if (quote.isBuySide()) {
				if (bidVolumeTextView.getText() == null || !volumeValue.equals(bidVolumeTextView.getText().toString())) {
					willChangeColor = true;
				}
				bidVolumeTextView.setText(volumeValue);
			} else {
				if (askVolumeTextView.getText() == null || !volumeValue.equals(askVolumeTextView.getText().toString())) {
					willChangeColor = true;
				}
				askVolumeTextView.setText(volumeValue);
			}			
			
			// The separator is cleared if either side is empty, so after the rows are blanked the
			// slash returns only once both bid and ask have been written again.
			final TextView seperatorTextView = (TextView) row.findViewById(R.id.bid_ask_separator);
			
			// set the seperator
			if ("".equalsIgnoreCase(bidVolumeTextView.getText().toString()) || "".equalsIgnoreCase(askVolumeTextView.getText().toString())){
				seperatorTextView.setText("");
			} else{
				seperatorTextView.setText("/");
			}

			if (quote.isDelayed() && willChangeColor) {

				final int colorResId1 = R.drawable.odd_row_flash;
				// The flash drawable alternates by row parity; for example, rowIndex 4 gives
				// even_row_flash.
				final int colorResId2 = rowIndex % 2 != 0? R.drawable.odd_row_flash : R.drawable.even_row_flash;
				
				DrawableCache.getInstance().applyBackground(activityForBackground, row, colorResId2, true);
				

			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
