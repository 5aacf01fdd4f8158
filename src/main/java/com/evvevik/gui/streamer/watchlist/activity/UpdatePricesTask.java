/*
 * Fills the name cell of each watchlist row from one reference-data response, then unsubscribes
 * that stock code through the activity. It walks activity.stockCodes and maps each code to a row
 * through stockIndexes. It skips codes with no mapped row, and does nothing when the table is null
 * or has no children.
 */
package com.evvevik.gui.streamer.watchlist.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.View;
import android.widget.TextView;

import com.evvevik.market.response.ReferenceDataResponse;

/**
 * The Class UpdatePricesTask.
 */
final class UpdatePricesTask implements Runnable {
	
	/** The activity. */
	final StreamingWatchlistPageActivity activity;
	
	/** The stock. */
	private final ReferenceDataResponse stock;
	
	/**
	 * Instantiates a new update prices task.
	 * 
	 * @param activity the activity
	 * @param stock the stock
	 */
	UpdatePricesTask(final StreamingWatchlistPageActivity activity, final ReferenceDataResponse stock) {
		this.activity = activity;
		this.stock = stock;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		
		for (int stockCode : activity.stockCodes) {
			
			if (activity.stockIndexes.containsKey(stockCode)) {
				
				final int i = activity.stockIndexes.get(stockCode);

				if (activity.stockTable != null && activity.stockTable.getChildCount() != 0){

				  try {
						View row = activity.stockTable.getChildAt(i);
						TextView stockNameTextView = (TextView) row.findViewById(R.id.stock_name);
						
						
						// A failed name lookup prints its trace and blanks the cell, but still
						// lets the unsubscribe below run.
						try{

						  stockNameTextView.setText(stock.getStockName(stockCode));

						} catch(Exception e){
						  e.printStackTrace();
						  stockNameTextView.setText("");
						}
						
						// This is reached only when the row was found; if getChildAt returns null
						// for the index, the outer catch swallows the error and this code stays
						// subscribed.
						StreamingWatchlistPageActivity.unsubscribeStockFor(activity, stockCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
