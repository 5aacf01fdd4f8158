/*
 * Computes the watched stock's change from the previous close kept in SessionStore and writes
 * price, change and percent into the quote bar. Change and percent are coloured green, red or
 * white by the sign of the change. onExchange posts one task for each quote of the watched stock.
 * onBalance must have stored the previous close first, or no change is shown.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evvevik.market.response.QuoteResponse;
import com.evvevik.gui.model.Colors;
import com.evvevik.util.common.PriceFormatter;

final class PriceUpdateTask implements Runnable {
	
	final StreamingFundamentalPageActivity activity;
	
	private final QuoteResponse quote;
	
	 PriceUpdateTask(StreamingFundamentalPageActivity activity, QuoteResponse quote) {
		this.activity = activity;
		this.quote = quote;
	}

	@Override
	public final void run() {
		float previousClose = 0.000f;
		float difference = 0.000f;
		float changePercentage = 0.000f;

		try {
			// A missing entry, or a value that is not a Float, throws on the cast or the unboxing
			// and falls back to 0, which turns off the change below.
			previousClose = (Float) SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK_PREVIOUS_CLOSE");
		} catch (Exception e) {
			previousClose = new Float("0");
		}

		try {
			// Change is computed only when both price and previous close are positive; otherwise
			// it stays 0 and shows white. Example: close 10.0 and nominal 10.5 give 0.5.
			if (quote.getNominal() > 0 && previousClose > 0) {
				difference = quote.getNominal() - previousClose;
			}
		} catch (Exception e) {
			difference = new Float("0");
		}

		try {
			if (quote.getNominal() > 0 && previousClose > 0) {
				// Continuing the example, 0.5 / 10.0 * 100 = 5.0 percent; the previousClose > 0
				// test keeps this from dividing by zero.
				changePercentage = ((difference / previousClose) * 100);
			}
		} catch (Exception e) {
			changePercentage = new Float("0");
		}

		View quoteLayout = activity.findViewById(R.id.quoteBar);

		TextView priceTextView = (TextView) quoteLayout.findViewById(R.id.priceText);
		TextView diffTextView = (TextView) quoteLayout.findViewById(R.id.changeText);
		TextView percentageTextView = (TextView) quoteLayout.findViewById(R.id.changePercentText);
		
		// Update price
		if (priceTextView != null) {
			try {
				// Price is formatted with argument 2, change with 3 and percent with 4; a
				// formatting failure blanks only that field.
				priceTextView.setText(PriceFormatter.getInstance().format(2, quote.getNominal()));
			} catch (Exception e) {
				priceTextView.setText("");
			}

			priceTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
		}

		// Update price change
		if (diffTextView != null) {
			try {
				diffTextView.setText(PriceFormatter.getInstance().format(3, difference));
				if (difference > 0) {
					// up
					diffTextView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
				} else if (difference < 0) {
					// down
					diffTextView.setTextColor(Color.parseColor(Colors.RED_COLOR));
				} else {
					// no change
					diffTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
				}
			} catch (Exception e) {
				diffTextView.setText("");
			}
		}

		if (percentageTextView != null) {
			try {
				String formattedPercentage = PriceFormatter.getInstance().format(4, changePercentage);

				// An empty formatted value leaves the field blank instead of showing "(%)".
				if (!"".equalsIgnoreCase(formattedPercentage)) {
					percentageTextView.setText("(" + formattedPercentage + "%)");
				} else {
					percentageTextView.setText("");
				}

				if (difference > 0) {
					// up
					percentageTextView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
				} else if (difference < 0) {
					// down
					percentageTextView.setTextColor(Color.parseColor(Colors.RED_COLOR));
				} else {
					// no change
					percentageTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
				}
			} catch (Exception e) {
				percentageTextView.setText("");
			}
		}
	}
}
