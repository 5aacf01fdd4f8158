/*
 * Writes one streamed quote into one row of the watchlist table: price, volume, turnover and a
 * change-with-percent cell computed against a cached previous close. Each cell is compared with
 * its current text before being overwritten. Any difference sets willChangeColor, which together
 * with the quote's isDelayed flag decides whether the row background flashes. All the work runs
 * inside one catch-all, so a bad row index or a missing view only prints a stack trace.
 */
package com.evvevik.gui.streamer.watchlist.activity;

import com.evvevik.util.common.PriceFormatter;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.model.Colors;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;

/**
 * The Class UpdateRowTask.
 */
final class UpdateRowTask implements Runnable {
	
	/** The row index. */
	private final int rowIndex;
	
	/** The quote. */
	private final QuoteResponse quote;
	
	/** The activity for background. */
	private final Activity activityForBackground;
	
	/** The activity. */
	final StreamingWatchlistPageActivity activity;
	
	/**
	 * Instantiates a new update row task.
	 * 
	 * @param activity the activity
	 * @param rowIndex the row index
	 * @param quote the quote
	 * @param activityForBackground the activity for background
	 */
	UpdateRowTask(final StreamingWatchlistPageActivity activity, final int rowIndex, final QuoteResponse quote, final Activity activityForBackground) {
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
			final View row = activity.stockTable.getChildAt(rowIndex);
			boolean willChangeColor = false;
			
			final TextView priceTextView = (TextView) row.findViewById(R.id.nominal);
			
			String priceValue = PriceFormatter.getInstance().format(2, quote.getNominal());
			
			// A cell counts as changed when it has no text yet or its formatted value differs, so
			// rewriting the same price does not by itself flash the row.
			if (priceTextView.getText() == null || !priceValue.equals(priceTextView.getText().toString())) {
				willChangeColor = true;
			}
			priceTextView.setText(priceValue);
			// The price cell gets the same fixed colour on every update, unlike the change cell
			// below, which is coloured by the sign of the change.
			priceTextView.setTextColor(Color.parseColor("#99D9FF"));
			
			final TextView volumeTextView = (TextView) row.findViewById(R.id.volume);
			
			String volumeValue = PriceFormatter.getInstance().format(6, quote.getVolume());

			if (volumeTextView.getText() == null || !volumeValue.equals(volumeTextView.getText().toString())) {
				willChangeColor = true;
			}
			volumeTextView.setText(volumeValue);
			
			final TextView turnoverTextView = (TextView) row.findViewById(R.id.turnover);
		
			String turnoverValue = PriceFormatter.getInstance().format(5, quote.getTurnover());

			if (turnoverTextView.getText() == null || !turnoverValue.equals(turnoverTextView.getText().toString())) {
				willChangeColor = true;
			}
			turnoverTextView.setText(turnoverValue);
			
			final TextView changeTextView = (TextView) row.findViewById(R.id.change);
			
			try{
			  // The previous close comes from the activity's quoteCache keyed by stock code; a
			  // missing entry throws inside this inner try and falls through to the zero display
			  // below.
			  PreviousClose previousClose = activity.quoteCache.get(quote.getStockCode());
			
			  	float previousCloseValue = previousClose.getPreviousClose();
				// With no positive previous close, both change and percent are zero; for example,
				// a close of 10.00 and a nominal of 10.50 give a change of 0.50 and a percent of
				// 0.50 / 10.00 * 100 = 5.0.
				float changeValue = previousCloseValue > 0.000f? quote.getNominal() - previousCloseValue : 0.000f;
				float changePercent = previousCloseValue > 0.000f?
						 changeValue / previousCloseValue * 100.000f
						: 0.000f;
						
					String changeDisplayValue = String.valueOf(PriceFormatter.getInstance().format(3, changeValue));
							
					changeDisplayValue = new StringBuilder(changeDisplayValue).append("(")
									.append(PriceFormatter.getInstance().format(4, changePercent))
									.append("%)").toString();
							
					if (changeTextView.getText() == null || !changeDisplayValue.equals(changeTextView.getText().toString())) {
						willChangeColor = true;
					}
					
					changeTextView.setText(changeDisplayValue);
				
					if (changeValue > 0.000f) {
						changeTextView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
					} else if (changeValue < 0.000f) {
						changeTextView.setTextColor(Color.parseColor(Colors.RED_COLOR));
					} else {
						changeTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
					}
				
			} catch(Exception e){
				// This fallback text does not set willChangeColor and leaves the cell's colour as
				// it was.
				changeTextView.setText("0.000(0.00%)");
				e.printStackTrace();
			}
			
			if (quote.isDelayed() && willChangeColor) {

				// Odd row indexes flash with odd_row_flash and even ones with even_row_flash; for
				// example, rowIndex 3 picks odd_row_flash.
				final int colorResId = rowIndex % 2 != 0? R.drawable.odd_row_flash : R.drawable.even_row_flash;
				
				DrawableCache.getInstance().applyBackground(activityForBackground, row, colorResId, true);

			}
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
